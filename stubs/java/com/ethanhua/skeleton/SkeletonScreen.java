// Stand-in for the skeleton library com.ethanhua:skeleton, which no registry here serves:
// only the members the app calls.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
