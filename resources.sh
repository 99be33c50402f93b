#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class paths, res for aapt), then links the app's resources with
# Debian's aapt: R classes into target/generated-sources/r and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=()
PACKAGES=()
for aar in $T/aars/*/*.aar $T/test-aars/*/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$T/classes
  case "$aar" in $T/test-aars/*) out=$T/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 can't link folders for API 31 and up against the API 29 framework.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\b.*' -exec rm -rf {} +
    # aapt2-only syntax that aapt v1 rejects.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
      -e 's/"@id\//"@+id\//g' {} +
    sed -i -E '/<dimen [^>]*>[^<]*%<\/dimen>/d' "$d"/res/values/values.xml 2>/dev/null || true
    RES+=(-S "$d/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${RES[@]}" -A src/main/assets \
  -J $T/generated-sources/r -F $T/resources.ap_
# Each library's R is a subclass of the app's R, whose ids hold every merged resource.
APP_R=$T/generated-sources/r/com/david/spotit/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
CLASSES=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$APP_R")
for p in "${PACKAGES[@]}"; do
  [ "$p" = com.david.spotit ] && continue
  dir=$T/generated-sources/r/${p//.//}
  mkdir -p "$dir"
  {
    echo "package $p;"
    echo "public final class R {"
    for c in $CLASSES; do echo "  public static final class $c extends com.david.spotit.R.$c {}"; done
    echo "}"
  } > "$dir/R.java"
done
