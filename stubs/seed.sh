#!/usr/bin/env bash
# Lays out the stand-in RheCORD installation (installation/) in a work folder, outside the tracked
# files, and points the stand-in registry at it: the folders of the RheCORD programs, Postgres'
# install and data folders, and the firewall rule RheCORDnginx. Servers of an earlier seed of the
# same stand-in state are stopped first.
# Usage: seed.sh <work folder>   (state in $RHECORD_STUB_STATE, default <work folder>/stub-state)
set -eu
stubs=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
work=$(cd "$1" && pwd)
export RHECORD_STUB_STATE="${RHECORD_STUB_STATE:-$work/stub-state}"
. "$stubs/lib.sh"

for service in "$STUB_STATE"/services/*; do
  [ -f "$service" ] && "$stubs/bin/sc" stop "$(basename "$service")" >/dev/null 2>&1 || true
done
[ -f "$STUB_STATE/pgdata-root" ] && rm -rf "$(cat "$STUB_STATE/pgdata-root")"
find "$work" -mindepth 1 -maxdepth 1 -exec rm -rf {} +
rm -rf "$STUB_STATE"
. "$stubs/lib.sh"

cp -r "$stubs/installation/." "$work/"
postgres="$work/RheCORD/Postgres 17"
mkdir -p "$postgres/bin"
ln -s "$stubs"/postgres/bin/*.exe "$postgres/bin/"
# The data folder lies where the postgres user can reach it, even under a private home.
pgdata_root=$(mktemp -d "${TMPDIR:-/tmp}/rhecord-pgdata.XXXXXX")
chmod 755 "$pgdata_root"
echo "$pgdata_root" > "$STUB_STATE/pgdata-root"

reg_add() { "$stubs/bin/cmd" /c REG ADD "\"HKLM\\Software\\STAR Healthcare Management\\RheCORD\\$1\"" /v "$2" /d "$3" /f >/dev/null; }
for app in ToolBox ClinicServer ClinicServerPersistence DOC; do
  reg_add "$app" ConfigPath "$work/$app"
done
reg_add "ToolBox" Path "$work/ToolBox"
reg_add "Postgres 17" ConfigPath "$pgdata_root/data"
reg_add "Postgres 17" Path "$postgres"
printf 'dir=in\nlocalport=443\naction=allow\n' > "$STUB_STATE/firewall/RheCORDnginx"
echo "Seeded $work (stand-in state: $STUB_STATE)"
