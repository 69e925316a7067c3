/**
 * Declares the core module, exporting only its config API package to other modules.
 */
module core {
    requires java.logging;

    // Static, so Lombok is needed at compile time but optional at run time.
    requires static lombok;

    exports info.norbelor.rhecord.core.api.config;
}
