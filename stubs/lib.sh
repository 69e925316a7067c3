# Stand-in helpers shared by the Windows command stand-ins (cmd, sc, powershell.exe, Postgres *.exe).
# Not a host of its own: it keeps their state (registry, services, firewall rules) in
# $RHECORD_STUB_STATE, outside the tracked files, so it survives from one command to the next.
STUB_STATE="${RHECORD_STUB_STATE:-${TMPDIR:-/tmp}/rhecord-stub-state}"
mkdir -p "$STUB_STATE/registry" "$STUB_STATE/services" "$STUB_STATE/firewall"

# Debian's PostgreSQL binaries, newest version installed.
pg_bin() {
  local dir
  dir=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
  [ -n "$dir" ] || { echo "PostgreSQL is not installed" >&2; return 1; }
  echo "$dir"
}

# Runs a PostgreSQL server-side tool; as root it runs as the postgres user, as PostgreSQL demands.
as_pg_owner() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

# Windows passes arguments with their quotes to the program, which drops them.
unquote() { local a="$1"; a="${a#\"}"; printf '%s' "${a%\"}"; }

# Registry keys are case-insensitive and HKLM is HKEY_LOCAL_MACHINE.
registry_dir() {
  local key
  key=$(unquote "$1" | tr '[:upper:]' '[:lower:]' | sed -e 's/^hkey_local_machine/hklm/' -e 's/\\*$//')
  echo "$STUB_STATE/registry/$(printf '%s' "$key" | md5sum | cut -c1-32)"
}

service_file() { echo "$STUB_STATE/services/$1"; }

# The data folder of a service that pg_ctl register made.
service_pgdata() { sed -n 's/^pgdata=//p' "$(service_file "$1")"; }

pg_running() { as_pg_owner "$(pg_bin)/pg_ctl" status -D "$1" >/dev/null 2>&1; }
