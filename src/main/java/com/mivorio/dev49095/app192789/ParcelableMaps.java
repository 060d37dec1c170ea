/*
 * Stores a String-keyed map of Parcelable values in a Parcel as two records, a key array and then
 * a Bundle holding the values under the same keys, and reads them back in that order. writeMap and
 * readMap must be paired at the same position in the parcel.
 */
package com.mivorio.dev49095.app192789;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParcelableMaps
{
    private final static String[] emptyKeys = new String[0];

    public static Map readMap(final Parcel in, final Class clazz)
    {
        // A null parcel gives an empty map. clazz supplies the class loader for unbundling and the
        // cast for each value, so a value of another type throws ClassCastException.
        final Map map = new HashMap();
        if (in != null)
        {
            final String[] keys = in.createStringArray();
            final Bundle data = in.readBundle(clazz.getClassLoader());
            for (String key : keys)
                map.put(key, clazz.cast(data.getParcelable(key)));
        }
        return map;
    }

    public static void writeMap(final Map map, final Parcel out)
    {
        // Null and empty maps still write both records, an empty key array and Bundle.EMPTY, so
        // readMap finds the layout it expects.
        final boolean canWriteMap = map != null && map.size() > 0;
        if (canWriteMap)
        {
            final Set<String> keys = map.keySet();
            final Bundle data = new Bundle();
            // Keys must be Strings and values Parcelable, or these casts throw ClassCastException.
            for (String key : keys)
                data.putParcelable(key, (Parcelable) map.get(key));
            out.writeStringArray(keys.toArray(new String[keys.size()]));
            out.writeBundle(data);
        }
        else
        {
            out.writeStringArray(emptyKeys);
            out.writeBundle(Bundle.EMPTY);
        }

    }
}
