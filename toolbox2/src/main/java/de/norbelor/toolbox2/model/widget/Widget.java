package de.norbelor.toolbox2.model.widget;

import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A model of a widget to be displayed.
 */
@Data
public final class Widget {
    /**
     * An Id corresponding to an Entity in Widget rendering.
     */
    private WidgetType id;
    /**
     * a display string to be shown to the user to describe the widget.
     */
    private String display;
    /**
     * a map of inputs used in rendering the Widget.
     */
    private Map<String, String> inputs;

    /**
     * A Type of widget
     */
    @Getter
    @RequiredArgsConstructor
    public enum WidgetType {
        /**
         * Each constant carries a lower-case, hyphen-separated id that Lombok exposes through
         * getId(); renaming a constant leaves that id unchanged, so the constant name and the id
         * are kept separately.
         */
        ANALYTICS("analytics"),
        COMMUNICATION_SERVER("communication-server"),
        DATABASE("database"),
        FHIR_SERVER("fhir-server"),
        LICENSE_SERVER("license-server"),
        PATIENT_SERVER("patient-server"),
        REST_SERVER("rest-server"),
        REVENUE("revenue"),
        SUBSCRIBERS("subscribers"),
        VIEWS("views"),
        WATCH_TIME("watch-time"),
        WEB_SERVER("web-server");
        /**
         * Filled by the Lombok-generated constructor, one argument per constant, in declaration
         * order.
         */
        private final String id;
    }

}
