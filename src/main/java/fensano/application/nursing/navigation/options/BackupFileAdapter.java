/*
 * Lists the files of the backup copy directory in a list view, newest first, with each file's name
 * and formatted modification time. The constructor loads the array once. reload reads the
 * directory again, sorts it again and notifies observers, so call it after the folder's contents
 * change.
 */
package fensano.application.nursing.navigation.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.icons.ThemeManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class BackupFileAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is zero until reload fills it; each reload replaces the whole
     * array.
     */
    private File[] files = new File[0];

    public BackupFileAdapter() {
        reload();
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever reload reorders the files.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.filedialog_file_backup_import, parent, false);

        File file = files[position];
        ((TextView) view.findViewById(R.id.Title)).setText(file.getName());
        ((TextView) view.findViewById(R.id.CreationDateTime)).setText(((DateHelper.getInstance()).formatDateTime(new Date(file.lastModified()))));

        return view;
    }

    public void reload() {
        files = FileHelper.getBackupCopyDirectory().listFiles();
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                File file1 = (File) o1;
                File file2 = (File) o2;
                return compareByDate(file1, file2);
            }

            public int compareByDate(File file1, File file2) {
                // The arguments are swapped so later timestamps sort first: file1 modified at 1000
                // and file2 at 2000 give a positive result, so the newer file2 goes ahead.
                return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
            }

        });
        notifyDataSetChanged();
    }
}
