#!/usr/bin/env bash
# usage: android-prepare.sh BASEDIR BUILD_DIR [EXTRA_R_PACKAGES a.b:c.d]
set -euo pipefail
BASE=$1 BUILD=$2 OWN_R=${3:-}
MANIFEST=$BASE/src/main/AndroidManifest.xml APP_RES=$BASE/src/main/res APP_ASSETS=$BASE/src/main/assets
GEN=$BUILD/generated-sources/r APK=$BUILD/resources.ap_ X=$BUILD/aar/x
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive; apt-get update -qq >/dev/null
    apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else echo "need: sudo apt-get install aapt android-framework-res unzip" >&2; exit 1; fi
fi
uz() { local rc=0; unzip -q -o "$@" 2>/dev/null || rc=$?   # 11 = a pattern matched nothing: fine
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip failed ($rc): $*" >&2; return 1; }; }
main_dirs=()
unpack() { # scope classes_dir
  local scope=$1 classes=$2 aar dir; mkdir -p "$classes"; [ -s "$BUILD/aar/$scope.txt" ] || return 0
  while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    dir=$X/$scope/$(basename "$aar" .aar)-$(printf '%s' "$aar" | md5sum | cut -c1-8)
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      uz "$aar" classes.jar 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$dir"
      if [ -d "$dir/res" ]; then   # make aapt2-era res acceptable to aapt v1 (see pitfalls)
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then uz "$jar" -x 'META-INF/*' -d "$classes"; fi; done
    if [ "$scope" = main ]; then main_dirs+=("$dir"); fi
  done < <(tr ':' '\n' < "$BUILD/aar/$scope.txt"; echo)   # echo: last path has no newline
}
unpack main "$BUILD/classes"; unpack test "$BUILD/test-classes"
res_args=(-S "$APP_RES") asset_args=() pkgs=() inputs=("$MANIFEST" "$APP_RES")
if [ -d "$APP_ASSETS" ]; then asset_args+=(-A "$APP_ASSETS"); inputs+=("$APP_ASSETS"); fi
for d in "${main_dirs[@]}"; do   # app res first = highest priority, then AARs as overlays
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); inputs+=("$d/res"); fi
  if [ -d "$d/assets" ]; then asset_args+=(-A "$d/assets"); inputs+=("$d/assets"); fi
  if [ -s "$d/R.txt" ]; then   # library with resources -> needs its own R class
    pkg=$(grep -o -m1 '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | sed 's/.*="\(.*\)"/\1/' || true)
    [ -n "$pkg" ] && pkgs+=("$pkg"); fi
done
[ -n "$OWN_R" ] && pkgs+=(${OWN_R//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
stamp=$BUILD/aar/.aapt-args sig=$(printf '%s\n' "$extra" "${res_args[@]}" "${asset_args[@]}")
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sig" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$APK" -print -quit)" ]; then echo "resources up to date"; exit 0; fi
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" \
  -J "$GEN" -F "$APK" "${res_args[@]}" "${asset_args[@]}"
# library R classes: R.<type> extends the app's R.<type> (JVM field resolution searches superclasses)
app_pkg=$(grep -o -m1 '[[:space:]]package="[^"]*"' "$MANIFEST" | sed 's/.*="\(.*\)"/\1/')
app_r=$GEN/${app_pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$app_r")
for pkg in ${extra//:/ }; do
  [ "$pkg" = "$app_pkg" ] && continue; mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg; public final class R { private R() {}"
    for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t { private $t() {} }"; done
    echo "}"; } > "$GEN/${pkg//.//}/R.java"
done
printf '%s\n' "$sig" > "$stamp"
