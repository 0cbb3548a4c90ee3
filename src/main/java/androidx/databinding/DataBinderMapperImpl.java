package androidx.databinding;

/**
 * The mapper DataBindingUtil creates, as an Android build generates it into the app: it hands
 * layouts to the app's own mapper (and that mapper's dependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gmail.bigmeapps.feedinganddiapers.DataBinderMapperImpl());
    }
}
