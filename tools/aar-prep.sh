#!/bin/bash
# Makes the AARs that maven-dependency-plugin copied to target/aar/{main,test} usable without Gradle:
#  1. unpacks each AAR, and puts its classes.jar (and libs/*.jar) into target/classes
#     (main) or target/test-classes (test-only AARs such as androidx.test:monitor);
#  2. runs aapt once over the app's res and every AAR's res: R.java for the app package and
#     for every library package (--extra-packages), plus target/resources.ap_ (binary resources);
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the test class path.
# Needs: aapt and framework-res.apk (Debian packages aapt, android-framework-res), unzip.
set -euo pipefail
basedir=$1 target=$2 framework_res=$3 app_package=$4
aar=$target/aar gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

res_args=() packages=()
for scope in main test; do
  [ "$scope" = main ] && classes=$target/classes || classes=$target/test-classes
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d" && unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
    done
    if [ "$scope" = main ]; then
      # aapt2-only syntax that aapt v1 rejects: <id name=".."/> and a format on an android: attr
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} + 2>/dev/null || true
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      # the app's sources hold androidx.cardview.R with its own values: aapt must not write a second one
      [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
    fi
  done
done

# aapt v1 wants every "@id/x" declared before use; aapt2 does not: declare them all (lowest priority)
ids=$aar/ids/res/values
mkdir -p "$ids"
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$aar/main"/*/res 2>/dev/null | sort -u | sed 's|"@id/\(.*\)"|  <item type="id" name="\1"/>|'
  echo '</resources>'; } > "$ids/ids.xml"
res_args+=(-S "$aar/ids/res")

assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" -I "$framework_res" \
  -S "$basedir/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
