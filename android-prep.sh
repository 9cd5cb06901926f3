#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project base dir.
# 1. explodes the AARs that maven-dependency-plugin copied to target/aars/{main,test} and unzips their
#    classes.jar (+ libs/*.jar) into target/classes / target/test-classes;
# 2. copies the web libraries that MyWebView serves from res/raw out of npm's node_modules
#    (package.json) into target/generated-res/raw;
# 3. runs Debian's aapt over the app's res, stubs/res, the generated res and every AAR's res, writing
#    R.java for the app, for every library package and for com.mm.android.dhqrscanner, plus the
#    resource APK (target/android/resources.ap_) that Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

explode() {   # $1 dir holding *.aar, $2 where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="${aar%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qq -o "$j" -d "$2"
    done
    # aapt1 can't read aapt2's <id name="x"/> nor android:lStar (API 31) in AAR values
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="aaptcompat_android_lStar" format="float"/>#g' {} +
    fi
  done
  return 0
}
explode "$T/aars/main" "$T/classes"
explode "$T/aars/test" "$T/test-classes"

# web libraries from npm, under the names MyWebView asks res/raw for
[ -d node_modules/jquery ] || npm install --no-audit --no-fund --ignore-scripts >&2
raw=$T/generated-res/raw
rm -rf "$raw" && mkdir -p "$raw"
n=node_modules
cp $n/jquery/dist/jquery.min.js "$raw/jquery_3_1_0_min.js"
cp $n/bootstrap/dist/js/bootstrap.js "$raw/bootstrap.js"
cp $n/chart.js/dist/Chart.js "$raw/chart.js"
cp $n/swiper/dist/js/swiper.min.js "$raw/swiper_3_3_1_min.js"
cp $n/swiper/dist/css/swiper.min.css "$raw/swiper_3_3_1_min_css.css"
cp $n/jquery-i18n-properties/jquery.i18n.properties.js "$raw/jquery_i18n_properties.js"
cp $n/mescroll.js/mescroll.min.js "$raw/mescroll_min_js.js"
cp $n/mescroll.js/mescroll.min.css "$raw/mescroll_min.css"
cp $n/animate.css/animate.css "$raw/animate.css"

res=()
for d in src/main/res stubs/res "$T/generated-res"; do   # the app's res first: it wins over library res
  [ -d "$d" ] && res+=(-S "$d")
done
pkgs=(com.mm.android.dhqrscanner)
for d in "$T"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

out=$T/generated-sources/aapt
rm -rf "$out" && mkdir -p "$out" "$T/android"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$out" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/android/resources.ap_"
# give the stand-in attr's styleable index the name the library code expects
find "$out" -name R.java -exec sed -i 's/_aaptcompat_android_lStar\b/_android_lStar/g' {} +
