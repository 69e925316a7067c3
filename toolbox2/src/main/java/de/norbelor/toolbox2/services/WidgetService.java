/*
 * Stores the widget list as a JSON array in widgets.json under the install path, reading and
 * rewriting the whole file on each call. Nothing is cached, so each call sees the current file
 * content.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.widget.Widget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class WidgetService {

    /**
     * Static and fixed at class load, so all instances share the same file.
     */
    private static final File widgetConfig = VariableTable.RHECORD_INSTALL_PATH.resolve("widgets.json").toFile();

    public List<Widget> getWidgets() throws IOException {
        return loadWidgets();
    }

    public void updateWidget(final Widget widget) throws IOException {
        List<Widget> widgets = loadWidgets();
        // Every entry whose id equals the given one is replaced; for existing ids a and b,
        // updating b saves [a, b']. An unknown id adds nothing and rewrites the list unchanged.
        // Using set inside the loop does not change the list's size, so the iteration continues.
        for (Widget existingWidget : widgets) {
            if(!(existingWidget.getId().equals(widget.getId()))) {
                continue;
            }
            widgets.set(widgets.indexOf(existingWidget), widget);
        }
        saveWidgets(widgets);
    }

    private void saveWidgets(final List<Widget> widgets) throws IOException {
        // TRUNCATE_EXISTING makes the file hold only the new list, even when the new JSON is
        // shorter than the old.
        try (OutputStream outputStream = Files.newOutputStream(widgetConfig.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(outputStream, widgets);
        }
    }

    private List<Widget> loadWidgets() throws IOException {
        // A fresh install has no widgets file yet, or an empty one: no widgets.
        if (!widgetConfig.exists() || widgetConfig.length() == 0) {
            return new ArrayList<>();
        }
        try (InputStream inputStream = Files.newInputStream(widgetConfig.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ)){
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(inputStream, mapper.getTypeFactory().constructCollectionType(List.class, Widget.class));
        }
    }
}
