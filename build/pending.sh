#!/usr/bin/env bash
# Compiles src/main/java together with pending/ and prints the errors, grouped by file.
# Usage: build/pending.sh [build-dir] [grep-filter]   (Kotlin errors stop the build before javac runs)
dir=${1:-/tmp/pending-build}
cd "$(dirname "$0")/.."
mvn -B -q -Ppending -Dbuild.dir="$dir" compile > "$dir.log" 2>&1
grep -E '^\[ERROR\] /.*\.(java|kt):' "$dir.log" | sed -E "s#^\[ERROR\] $PWD/##" | grep -E "${2:-.}" | sort -u > "$dir.errors"
cut -d: -f1 "$dir.errors" | sort | uniq -c | sort -rn > "$dir.files"
echo "$(wc -l < "$dir.errors") errors in $(wc -l < "$dir.files") files (errors: $dir.errors, per file: $dir.files)"
