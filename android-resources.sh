#!/usr/bin/env bash
# Prepares Android libraries and resources for the Maven (no Gradle, no SDK) Kotlin build.
#   1. unzip every AAR on the compile class path; classes.jar (+ libs/*.jar) -> target/classes
#      (test-only AARs, e.g. androidx.test:monitor -> target/test-classes)
#   2. patch AAR res for aapt 1 (Android 10)
#   3. aapt: merge app res + all AAR res, R.java for the app, resource APK for Robolectric
#   4. R classes for every library package (tiny subclasses of the app's R$xxx classes)
#   5. javac all R classes -> target/classes
#   6. target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
# Usage: android-resources.sh <basedir> <app-package> [build-dir]
# Inputs: target/android/cp-compile.txt, target/android/cp-test.txt (dependency:build-classpath output)
set -euo pipefail

BASE=$(cd "${1:?basedir}" && pwd)
APP_PKG=${2:?app package}
OUT=${3:-$BASE/target}
A=$OUT/android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
MIN_SDK=${ANDROID_MIN_SDK:-21}
TARGET_SDK=${ANDROID_TARGET_SDK:-29}

command -v aapt >/dev/null || { echo "android-resources.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-resources.sh: $FRAMEWORK not found (apt-get install -y android-framework-res)" >&2; exit 1; }

# Class folders start empty: Dagger does not generate again what it finds already compiled there,
# and javac's incremental build then deletes it.
rm -rf "$A/aar" "$A/res-app" "$A/gen" "$A/resources.ap_" "$A/kotlin_modules.txt" "$OUT/classes" "$OUT/kotlin-classes" "$OUT/maven-status"
mkdir -p "$A/aar" "$A/gen" "$OUT/classes" "$OUT/test-classes/com/android/tools"

main_aars=$(tr ':' '\n' < "$A/cp-compile.txt" | grep '\.aar$' || true)
all_aars=$(tr ':' '\n' < "$A/cp-test.txt" | grep '\.aar$' || true)
test_aars=$(comm -13 <(echo "$main_aars" | sort) <(echo "$all_aars" | sort) || true)

unpack_classes() {  # aar-dir dest
  local d=$1 dest=$2
  local j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # two AARs shipping the same META-INF/x.kotlin_module would overwrite each other (kotlinc then misses top-level functions)
    for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null); do
      if grep -qxF "$m" "$A/kotlin_modules.txt" 2>/dev/null; then echo "android-resources.sh: WARNING duplicate $m ($j)" >&2; fi
      echo "$m" >> "$A/kotlin_modules.txt"
    done
    unzip -q -o "$j" -d "$dest"
  done
  return 0
}

RES_ARGS=()
LIB_PKGS=()
# keep class-path order: the pom lists dependents before their dependencies -> aapt -S priority
for f in $main_aars; do
  n=$(basename "$f" .aar); d=$A/aar/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && LIB_PKGS+=("$p")
  fi
done
for f in $test_aars; do
  n=$(basename "$f" .aar); d=$A/aar/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  unpack_classes "$d" "$OUT/test-classes"
done

# --- aapt 1 compatibility patches (these constructs are aapt2-only) ---
#  * drop -v30+ resource dirs (reference framework resources newer than framework-res API 29)
#  * <id name="x"/>                       -> <item type="id" name="x"/>
#  * <attr name="android:x" format="..."/> inside declare-styleable -> no format (else "already defined")
#  * "@id/x" forward references          -> "@+id/x"
#  * <dimen>30%</dimen> (fraction)        -> 0dp  (only visual, irrelevant under Robolectric)
find "$A/aar" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' | grep -E -- '-v(3[0-9]|[4-9][0-9])([^0-9]|$)' | xargs -r rm -rf
patch_res() {
  grep -rlE --include='*.xml' '<id name=|<attr [^>]*name="android:[^"]*" format=|<attr format="[^"]*" name="android:|"@id/|%p?</dimen>' "$@" 2>/dev/null \
   | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#"@id/#"@+id/#g' \
      -e 's#<dimen name="([^"]*)">[0-9.]+%p?</dimen>#<dimen name="\1">0dp</dimen>#g' || true
}
patch_res "$A/aar"
mkdir -p "$A/res-app"
[ -d "$BASE/src/main/res" ] && cp -r "$BASE/src/main/res/." "$A/res-app/"
patch_res "$A/res-app"

ASSETS_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSETS_ARGS=(-A "$BASE/src/main/assets")

# --- aapt: R.java for the app package + resource APK (binary resources for Robolectric) ---
aapt package -f -m --auto-add-overlay \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$A/res-app" "${RES_ARGS[@]}" "${ASSETS_ARGS[@]}" \
  -J "$A/gen" -F "$A/resources.ap_"

# --- R classes of every library package: subclasses of the app's R$type classes (same ids) ---
APP_R=$A/gen/${APP_PKG//.//}/R.java
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$APP_R"
TYPES=$(sed -n -E 's/^    public static class ([a-z_]+) \{/\1/p' "$APP_R")
for p in $(printf '%s\n' "${LIB_PKGS[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  f=$A/gen/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  {
    echo "package $p;"
    echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"
  } > "$f"
done
javac -nowarn -encoding UTF-8 -d "$OUT/classes" $(find "$A/gen" -name '*.java')

# --- Robolectric build-system API (binary resource mode) ---
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-resources.sh: $(echo "$main_aars" | grep -c .) AARs ($(echo "$test_aars" | grep -c .) test-only), ${#LIB_PKGS[@]} library R packages, APK $(stat -c %s "$A/resources.ap_") bytes"
