package app.models;

/**
 * A language offered in settings: its name as listed and its code.
 */
public class LanguageItem {

    public String name;
    public String code;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String toString() {
        return name;
    }
}
