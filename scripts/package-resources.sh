#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling. Maven copies every AAR the app
# needs to target/aar; this script unpacks them, puts their classes on the class path (by
# unpacking classes.jar into target/classes), and packages src/main/res together with every
# AAR's res through Debian's aapt into target/resources.ap_, the resource APK that Robolectric
# loads (named in com/android/tools/test_config.properties). The library R classes go to
# target/generated-sources/aapt; the app keeps its committed R.java, and the build fails when
# aapt gives one of its resources another id than R.java.
set -euo pipefail
export LC_ALL=C

base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/aapt
app_r=$base/src/main/java/com/android/xy/earlychildhood/R.java

rm -rf "$gen" "$target/aar-unpacked"
mkdir -p "$gen" "$target/classes" "$target/aar-unpacked"

res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
	dir=$target/aar-unpacked/$(basename "$aar" .aar)
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d "$target/classes"
	fi
	if [ -d "$dir/res" ]; then
		res_dirs+=(-S "$dir/res")
	fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
	-M "$manifest" -S "$base/src/main/res" "${res_dirs[@]}" \
	-I "$framework" -J "$gen" -F "$target/resources.ap_" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	--output-text-symbols "$target"

# The committed R.java is the app's R: drop aapt's copy, and check that every resource both
# name has the same id in each (styleable arrays aside).
rm -f "$gen/com/android/xy/earlychildhood/R.java"
awk '/static final class/ { type = $5 } /static final int / { gsub(/[=;]/, " "); print type, $5, $6 }' "$app_r" | sort > "$target/R.committed"
while read -r _ type name id; do
	[ "$type" = styleable ] || echo "$type $name $((id))"
done < "$target/R.txt" | sort > "$target/R.aapt"
mismatch=$(join <(awk '{ print $1 "/" $2, $3 }' "$target/R.committed") <(awk '{ print $1 "/" $2, $3 }' "$target/R.aapt") | awk '$2 != $3')
if [ -n "$mismatch" ]; then
	echo "aapt gave these resources other ids than R.java (resource, R.java, aapt):" >&2
	echo "$mismatch" >&2
	exit 1
fi

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.android.xy.earlychildhood
PROPS
