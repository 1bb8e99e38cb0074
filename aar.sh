#!/bin/bash
# Run by pom.xml at generate-sources, after dependency:copy-dependencies put every resolved AAR in target/aar.
# Jetifies AARs still on android.support, unzips each AAR's classes into target/classes, then one aapt
# run makes R.java for the app and every library package plus the binary resources APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk JET=target/jetifier/package/bin/jetifier-standalone
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
RES=(-S src/main/res) PKGS=()
rm -rf $T/aar-x $T/r && mkdir -p $T/aar-x $T/r $T/classes $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); PKGS+=("$pkg")
  if [[ $pkg != androidx.* ]] && { unzip -p "$d/classes.jar" | grep -a 'android/support/' >/dev/null || grep -rqs 'android\.support\.' "$d/res"; }; then
    [ -x "$JET" ] || (mkdir -p $T/jetifier && cd $T/jetifier && npm pack -q jetifier@2.0.0 >/dev/null && tar xzf jetifier-2.0.0.tgz)
    "$JET" -l error -i "$a" -o "$d.aar" && rm -rf "$d" && unzip -qo "$d.aar" -d "$d"   # android.support -> androidx
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FW" -J $T/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$T/resources.ap_" \
  "android_custom_package=com.garberen.orionseattle" > $T/test-classes/com/android/tools/test_config.properties
