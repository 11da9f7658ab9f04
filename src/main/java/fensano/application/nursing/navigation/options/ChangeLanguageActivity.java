/*
 * Lists the available languages sorted by display name and stores the key of the tapped language
 * as the active language. The shared map, from display name to key, comes from the language
 * manager; the sorted list is what the adapter shows, so a list position points back into the map
 * through the label. After the choice, every activity is closed and the day view is shown.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.activities.LanguageManager;
import fensano.library.utilities.ActivityStack;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeLanguageActivity extends BaseNursingActivity {
    private Map<String, String> languageNameMap = new HashMap<>();
    private List<String> sortedLabels = new ArrayList<>();

    public static void start(BaseActivity parentActivity, ActivityRequestCode requestCode) {
        Intent startIntent = new Intent(parentActivity, ChangeLanguageActivity.class);
        parentActivity.startActivityForRequest(startIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.value_selection);

        ListView listView = findViewById(R.id.ListView);
        languageNameMap = LanguageManager.getInstance(Settings2.getInstance()).getLanguageNameMap();
        // The map's keys are the display names; sorting them puts the list in String natural
        // order, which is case-sensitive.
        String[] lables = (new ArrayList<String>(languageNameMap.keySet())).toArray(new String[0]);
        Arrays.sort(lables);
        sortedLabels = Arrays.asList(lables);
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), R.layout.listitem_text, sortedLabels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                String languageLabel = sortedLabels.get(index);
                // The tapped position indexes sortedLabels, the same list the adapter shows, and
                // the label then looks up the language key.
                String languageKey = languageNameMap.get(languageLabel);
                Settings2.getInstance().setString(Settings2.KeyActiveLanguage, languageKey, false);
                // The setting is stored first and only then are all activities closed and the day
                // view shown.
                ActivityStack.getInstance().finishAllAndShowDayView();
            }
        });
    }
}
