#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that the dependency plugin copied, puts their
# classes on the class path, makes their aapt2-era resources readable by Debian's aapt v1, and runs
# aapt to make R for the app and every library package and the resource apk that Robolectric loads.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/classes $t/test-classes $t/aar-x $t/generated-sources/aapt $t/assets
mkdir -p $t/classes $t/test-classes $t/aar-x $t/generated-sources/aapt $t/assets
res=(); packages=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    rm -rf $out/META-INF
    [ $scope = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") +format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $framework \
  -S src/main/res "${res[@]}" -A $t/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/aapt -F $t/resources.ap_
here=$(pwd)
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/$t/assets
android_resource_apk=$here/$t/resources.ap_
android_custom_package=com.tormedor.fuelcontrol
PROPS
