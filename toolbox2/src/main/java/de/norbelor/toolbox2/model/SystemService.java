package de.norbelor.toolbox2.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The RheCORD programs as they are installed as Windows services.
 */
@Getter
@RequiredArgsConstructor
public enum SystemService {
    TOOLBOX("RheCORDToolBox"),
    CLINIC_SERVER("RheCORDClinicServer"),
    CLINIC_SERVER_PERSISTENCE("RheCORDClinicServerPersistence"),
    NGINX("RheCORDnginx"),
    POSTGRES(de.norbelor.toolbox2.services.SystemService.DB_SERVICE_NAME);

    private final String serviceName;
}
