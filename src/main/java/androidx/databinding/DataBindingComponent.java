package androidx.databinding;

/**
 * The binding component type an Android build generates into the app; the app has no binding
 * adapters of its own, so it declares nothing.
 */
public interface DataBindingComponent {
}
