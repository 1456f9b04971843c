#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, compiles the
# app's and the AARs' resources with Debian's aapt (aapt1) into R classes and a resources apk, and
# writes the file that points Robolectric at that apk and at the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=target
rm -rf $t/aar $t/aar-res $t/generated-sources/aapt $t/generated-test-resources/aapt
mkdir -p $t/aar $t/aar-res $t/classes $t/test-classes $t/generated-sources/aapt $t/generated-test-resources/aapt/com/android/tools

first=() rest=() pkgs=se.priratia
for f in $t/aar-files/all/*.aar; do
  n=$(basename "$f" .aar); d=$t/aar/$n
  unzip -qo "$f" -d "$d"
  # Main-scope AARs go on the compile class path, test-only ones on the test class path.
  out=$t/test-classes; [ -f "$t/aar-files/main/$n.aar" ] && out=$t/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # The Play update factory has a stand-in in stubs/.
    [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' 'com/google/android/play/core/appupdate/AppUpdateManagerFactory.class' -d $out || [ $? -eq 11 ]; }
  done
  [ $out = $t/classes ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # A library gets an R class only where its own classes use one.
  if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aF "${pkg//.//}/R\$" >/dev/null; then
    pkgs=$pkgs:$pkg
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" $t/aar-res/$n
    case $n in
      *material-1*|*navigation-ui*|*preference-1*) first+=(-S $t/aar-res/$n) ;;
      *) rest+=(-S $t/aar-res/$n) ;;
    esac
  fi
done
python3 build/patch-res.py $t/aar-res

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --max-res-version 29 -M src/main/AndroidManifest.xml \
  -S src/main/res "${first[@]}" "${rest[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/aapt -F $t/resources.ap_ --extra-packages $pkgs

# aapt1 writes megabytes of javadoc into each R; android:lStar (API 31) is unknown to its framework.
find $t/generated-sources/aapt -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s{(public static final int ColorStateListItem_lStar = (\d+);)}{$1\n        public static final int ColorStateListItem_android_lStar = $2;}'

cat > $t/generated-test-resources/aapt/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=se.priratia
PROPS
