#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes,
# and runs aapt once over the app's and the AARs' resources to make every R class and the
# resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res=$1
T=$PWD/target
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r" src/main/assets src/main/res

res_args=()
packages=(com.dramerio.genericthemelibrary)
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework_res" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/classes/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/classes/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selteno.launcher
EOF
