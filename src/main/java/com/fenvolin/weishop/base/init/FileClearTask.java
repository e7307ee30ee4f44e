package com.fenvolin.weishop.base.init;

import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.qualator.framework.init.InitTask;

/**
 * Clears, at start, the temporary files that the last run left: the files of the temp picture folder and
 * of the filter temp folder, on external storage and in the app's files folder.
 */
public class FileClearTask extends InitTask {

    @Override
    protected boolean runInMainProcessOnly() {
        return true;
    }

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        WDBusinessUtils.deleteDir(WDBusinessUtils.getTempPicDir());
        WDBusinessUtils.deleteDir(WDBusinessUtils.getFilterTempDir());
    }
}
