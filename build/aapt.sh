#!/usr/bin/env bash
# Run by the build (antrun, generate-sources): puts the AARs' classes on the class path, makes R for
# the app and every AAR package with Debian's aapt, the resources.ap_ that Robolectric reads, and the
# VisUI skin under the name the canvases load.
set -e
T=target
rm -rf $T/aar/x $T/generated-sources/r; mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
skin=$T/classes/skins/tinted/x2; mkdir -p $skin
cp $T/skin/com/kotcrab/vis/ui/skin/x2/* $skin/
mv $skin/uiskin.json $skin/tinted.json; mv $skin/uiskin.atlas $skin/tinted.atlas
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
