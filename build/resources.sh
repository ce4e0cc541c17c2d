#!/usr/bin/env bash
# Build step (called by the pom in generate-sources): unzips the AARs that Maven copied to
# target/aar, puts their classes into target/classes, and runs Debian's aapt over src/main/res
# plus each AAR's res/ to make the R classes and the resources APK that Robolectric reads.
set -euo pipefail
top=$(pwd)
aar_dir=target/aar
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=(-S src/main/res)
packages=(com.menny.android.velnenor com.common.android com.common.android.ads com.common.android.internal)
for aar in "$aar_dir"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -f "$dir/.done" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
        done
        rm -rf target/classes/META-INF
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
packages+=(android.support.v4)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" \
    -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=girly.keyboard.by.ticktock
PROPS
# the stand-in theme package (stubs/theme-package), installed by AppStart and the tests
aapt package -f -M stubs/theme-package/AndroidManifest.xml -S stubs/theme-package/res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/theme-package.apk
