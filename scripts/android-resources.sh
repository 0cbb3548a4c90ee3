#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and makes R and the
# resource APK with aapt; then tells Robolectric where the APK and the manifest are.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$build/aar-unpacked
gen=$build/generated-sources/r
mkdir -p "$unpacked" "$gen" "$build/classes" "$build/test-classes/com/android/tools"
res=()
packages=()
for aar in "$build"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$build/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$build/app.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.gmail.bigmeapps.feedinganddiapers
PROPS
