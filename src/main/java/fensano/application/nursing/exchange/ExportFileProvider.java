/*
 * Exposes files from the export cache folder to other apps as a content provider. fileFor maps
 * each URI path onto a canonical file under that folder, and every read goes through it. openFile
 * hands out read-only descriptors, query answers name and size, and getType derives the MIME type
 * from the extension. insert, delete and update always throw.
 */
package fensano.application.nursing.exchange;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import fensano.library.utilities.common.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the shared export files read-only under content://fensano.application.nursing.provider/,
 * the path being relative to the export cache folder (a file, or a folder and its file).
 */
public class ExportFileProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        // Nothing to prepare; every call resolves its file anew.
        return true;
    }

    private File fileFor(Uri uri) throws FileNotFoundException
    {
        try
        {
            File root = new File(FileHelper.getExportCacheDirectory()).getCanonicalFile();
            // getCanonicalFile resolves ".." and symbolic links. A path such as "/../x" therefore
            // lands outside root and fails the check below, while "/a/b.zip" under root
            // /cache/export becomes /cache/export/a/b.zip and passes.
            File file = new File(root, uri.getPath()).getCanonicalFile();
            // Only files inside the export folder are served.
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile())
            {
                // The added separator also turns away root itself and siblings such as
                // /cache/export2/x, whose path starts with root's name. Folders and missing files
                // fail through isFile.
                throw new FileNotFoundException(uri.toString());
            }
            return file;
        }
        catch (IOException e)
        {
            // Canonicalization errors are reported as FileNotFoundException, the only checked
            // exception the callers declare.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // Any mode other than exactly "r", including "rw", "w" or "rt", is refused.
        if (!"r".equals(mode))
        {
            throw new SecurityException("read only: " + uri);
        }
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        File file;
        try
        {
            file = fileFor(uri);
        }
        catch (FileNotFoundException e)
        {
            // An unknown or refused file gives a null cursor instead of an exception.
            return null;
        }
        // With no projection, the two OpenableColumns are returned; any other requested column
        // stays null in the row.
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i]))
                row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(columns[i]))
                row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // An empty extension skips the lookup. The extension is lowercased, so "x.CSV" is looked
        // up as "csv"; an unmapped type falls back to octet-stream.
        String type = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Writes through the provider are not supported.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("read only");
    }
}
