// Stands in for net.tsz.afinal.http.AjaxParams of the afinal library, which no registry serves.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form parameters; a null value is left out. A File makes the request multipart. */
public class AjaxParams {
    public final Map<String, String> strings = new LinkedHashMap<String, String>();
    public final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        if (key != null && value != null) strings.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        if (key != null) files.put(key, file);
    }
}
