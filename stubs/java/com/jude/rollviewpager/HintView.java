// Stand-in for RollViewPager's hint view contract: a View that shows one mark per page and highlights the current one.
package com.jude.rollviewpager;

public interface HintView {

    void initView(int length);

    void setCurrent(int current);
}
