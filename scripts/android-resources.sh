#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars
# (Maven puts no AAR on a class path), puts their classes on target/classes, and runs Debian's aapt
# over src/main/res and the AARs' res to write R.java for every package the code imports and the
# resource apk that Robolectric reads through com/android/tools/test_config.properties. An apklib (source
# and res) has its source copied to generated-sources/apklib.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-sources/apklib $T/test-classes/com/android/tools
RES="-S src/main/res"
PACKAGES="com.global.team.library:com.dorrafen.www.paymentcenter:com.yj.www.frameworks"
for a in $T/aars/*.aar $T/aars/*.apklib; do
  [ -f "$a" ] || continue
  d=$T/aar/$(basename "$a")
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/src" ]; then cp -r "$d/src/." $T/generated-sources/apklib/; fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    RES="$RES -S $d/res"
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
ASSETS=""; if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.valvato.wzhouhui
PROPS
