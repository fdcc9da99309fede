#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric, with the stand-in server (stubs/server):
#   bash tools/start.sh [activation-or-otp-link [-Dstart.msisdn=+46...]]
# Prints what each screen shows and saves a PNG of each under target/start/ (see src/test/java/start/StartApp.kt).
set -euo pipefail
cd "$(dirname "$0")/.."
link="${1:-}"; [ $# -gt 0 ] && shift
bash tools/mvn-aar.sh -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.link="$link" -Dsurefire.useFile=false -DtrimStackTrace=false "$@"
