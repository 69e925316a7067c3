-- Stand-in RheCORD installation: the ClinicServer's database schema, in its plainest form.
CREATE SCHEMA IF NOT EXISTS "rhecordServerData";

CREATE TABLE IF NOT EXISTS "rhecordServerData".clinic_user (
    id BIGSERIAL PRIMARY KEY,
    email VARCHAR(255) NOT NULL UNIQUE,
    display_name VARCHAR(255) NOT NULL,
    created TIMESTAMP WITH TIME ZONE NOT NULL DEFAULT now()
);

CREATE TABLE IF NOT EXISTS "rhecordServerData".clinic_setting (
    setting_key VARCHAR(255) PRIMARY KEY,
    setting_value TEXT
);
