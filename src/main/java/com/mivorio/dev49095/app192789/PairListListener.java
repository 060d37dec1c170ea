/*
 * Callback that receives two raw lists together in one call.
 */
package com.mivorio.dev49095.app192789;

import java.util.List;

public interface PairListListener {

    void onListsReceived(List firstList, List secondList);

}
