#!/bin/bash
# Runs in generate-sources: unpacks every AAR that Maven copied to target/aars, puts its classes
# (and any libs/*.jar) into target/classes, and builds the R classes and the resource package with
# Debian's aapt from src/main/res and each library's res/. Robolectric finds the package through
# com/android/tools/test_config.properties.
set -e
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.liu.mframe
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I "$FRAMEWORK" --extra-packages "$pkgs" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app keeps its own Manifest class (the permission names) in src/main/java.
rm -f "$T/generated-sources/r/com/britetor/kkpsy/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$(realpath "$T")/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$T/test-classes/com/android/tools/test_config.properties"
