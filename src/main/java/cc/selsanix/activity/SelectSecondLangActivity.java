package cc.selsanix.activity;

/**
 * Picks the languages being learnt; the ones in extra "second_langs" start checked.
 */
public class SelectSecondLangActivity extends SelectNativeLangActivity {

    @Override
    protected String chosenKey() {
        return "second_langs";
    }
}
