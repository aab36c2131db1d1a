package nomad.campaign.econ;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the table files with a small hand-rolled CSV reader.
 */
public final class CsvText {

    private CsvText() {}

    /** Rows of one CSV file, keyed by its header. Problems are reported, not thrown. */
    public static List<Map<String, String>> rows(String path, List<String> problems) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        String text;
        try {
            // Reads the whole file in one go and decodes it as UTF-8. A relative path resolves
            // against the process working directory.
            text = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        } catch (IOException e) {
            problems.add("could not read " + path + " (" + e + ")");
            return out;
        }
        List<List<String>> table = records(text);
        // Caused by an empty file or one with only blank lines.
        if (table.isEmpty()) { problems.add(path + " has no header row"); return out; }
        List<String> header = table.get(0);
        for (int i = 1; i < table.size(); i++) {
            List<String> record = table.get(i);
            Map<String, String> row = new LinkedHashMap<String, String>();
            // A short record leaves its trailing columns absent from the map, so readers see null.
            // Fields beyond the header are dropped.
            for (int c = 0; c < header.size() && c < record.size(); c++) {
                // Header names are trimmed but values are not. The row readers trim them.
                row.put(header.get(c).trim(), record.get(c));
            }
            out.add(row);
        }
        return out;
    }

    /** Records of a CSV: fields separated by commas, optionally quoted, with "" for a quote
     *  inside quotes; CR and LF both end a record, and blank lines are skipped. */
    static List<List<String>> records(String text) {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (inQuotes) {
                if (ch == '"') {
                    // Two quotes inside quotes give one literal quote, and the second is skipped.
                    // A newline inside quotes stays part of the field.
                    if (i + 1 < text.length() && text.charAt(i + 1) == '"') { field.append('"'); i++; }
                    else inQuotes = false;
                } else field.append(ch);
            } else if (ch == '"') inQuotes = true;
            else if (ch == ',') { row.add(field.toString()); field.setLength(0); }
            else if (ch == '\n' || ch == '\r') {
                // The LF after a CR arrives with an empty field and row, so it is skipped. CRLF
                // files and blank lines therefore add no empty records.
                if (field.length() > 0 || !row.isEmpty()) {
                    row.add(field.toString());
                    field.setLength(0);
                    rows.add(row);
                    row = new ArrayList<String>();
                }
            } else field.append(ch);
        }
        // Keeps the last record when the file does not end with a newline.
        if (field.length() > 0 || !row.isEmpty()) { row.add(field.toString()); rows.add(row); }
        return rows;
    }
}
