// Stand-in for the skeletonlayout library's Skeleton type, which no registry here serves: the app
// only declares fields of this type.
package com.faltenreich.skeletonlayout;

public interface Skeleton {
}
