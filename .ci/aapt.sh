# Makes the R classes of the AAR packages and the resource APK that Robolectric loads.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools
RES=""; PKGS=""
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aars/$(basename $d)/classes.jar)
  [ -d $d/res ] && sed -i "s@<id name=\"\([^\"]*\)\"/>@<item type=\"id\" name=\"\1\"/>@g" $d/res/values/*.xml 2>/dev/null || true
  if [ -d $d/res ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F $T/resources.ap_ \
  --extra-packages "${PKGS#:}"
# The project holds its own R.java with fixed numbers.
rm -f $T/generated-sources/aapt/com/ss/union/game/sdk/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
