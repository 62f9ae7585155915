#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the AARs' classes on the class path, links the SDK's and
# the AARs' resources with Debian's aapt into target/resources.apk and R.java, and tells
# Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/target"
root=${PWD%/target}
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
    name=$(basename "$aar" .aar) out=classes
    if [[ $aar == aar/test/* ]]; then
        [[ -e aar/main/$name.aar ]] && continue
        out=test-classes
    fi
    dir=aar/unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -e $jar ]] && unzip -qo "$jar" -d "$out"
    done
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
# aapt v1 does not read three forms of today's AAR values: rewrite them in the unpacked copies.
find aar/unpacked -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.apk
android_custom_package=in.evtelix.zabaan.publishersdk
EOF
