/*
 * One queued icon load: the index into the icons array and the target that receives the drawable.
 */
package com.mivorio.dev49095.app192789;

final class IconRequest {

    public int iconIndex;
    public ImageTarget target;

    final ActivityIconLoader owner;

    private IconRequest(ActivityIconLoader owner) {
        this.owner = owner;
    }

    IconRequest(ActivityIconLoader owner, byte b) {
        this(owner);
    }
}
