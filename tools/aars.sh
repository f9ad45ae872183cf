#!/bin/sh
# Puts the AARs that Maven copied to target/aar on the class path and links all resources:
# their classes go into target/classes, their res/ folders are linked with src/main/res by
# Debian's aapt, which writes R for est.driver.plus, est.driver and each AAR package, and the
# resource APK that Robolectric reads (through com/android/tools/test_config.properties).
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-x $T/aar-res $T/aar-classes $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS="est.driver"
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d $T/aar-classes
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes; done
  case "$name" in com.android.support.*|android.arch.*) continue;; esac   # classes only: Glide 3 checks them
  if [ -d "$x/res" ] && [ -n "$(ls "$x/res")" ]; then
    cp -r "$x/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -path '*values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$T/aar-res/$name" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $T/aar-res/$name"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I $FW --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
# test-only AARs (Robolectric's androidx.test): classes into target/test-classes
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  x=$T/aar-x/test-$(basename "$aar" .aar)
  mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d $T/test-classes
done
rm -rf $T/aar-classes/META-INF $T/test-classes/META-INF
cp -r $T/aar-classes/. $T/classes/
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_custom_package=est.driver.plus
P
