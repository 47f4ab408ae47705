#!/bin/sh
# Run by maven (exec-maven-plugin, generate-sources) from ${project.basedir}.
# target/aars/{compile,test}/*.aar were copied there by maven-dependency-plugin.
set -e
T=target; X=$T/aar-x
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
RES="-S src/main/res"; PKGS=""
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $dest
    done
    if [ $scope = compile ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      RES="$RES -S $d/res"
      PKGS="$PKGS:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${PKGS#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.mobile.androidapprecharge
P
