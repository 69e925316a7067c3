#!/usr/bin/env bash
# Starts the ToolBox as a user would on Windows, with the stand-ins of this folder: a freshly
# seeded installation in a work folder (default target/run), the Windows command stand-ins first
# on PATH, and the HTTP stand-ins (licence server, update mirror, ClinicServer, FHIR server).
# Usage: stubs/start.sh [work folder] [ToolBox arguments...]   (build first: mvn -B -DskipTests package)
set -eu
stubs=$(cd "$(dirname "$0")" && pwd)
repo=$(dirname "$stubs")
work="$repo/target/run"
if [ $# -gt 0 ] && [ "${1#--}" = "$1" ]; then work="$1"; shift; fi
jar=$(ls "$repo"/toolbox2/target/toolbox2-*.jar 2>/dev/null | grep -v original | head -n 1)
[ -n "$jar" ] || { echo "Build the ToolBox first: mvn -B -DskipTests package" >&2; exit 1; }

bash "$stubs/seed.sh" "$work"
export RHECORD_STUB_STATE="$work/stub-state"
export PATH="$stubs/bin:$PATH"
# psql and pg_dump, called by the ToolBox without host or port, reach the cluster of SetupDatabase.
export PGHOST="${PGHOST:-localhost}" PGPORT="${PGPORT:-54329}"

java "$stubs/servers/StubServers.java" "$stubs/mirror" &
servers=$!
trap 'kill $servers 2>/dev/null' EXIT
cd "$work"
java -jar "$jar" "$@"
