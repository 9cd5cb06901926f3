// Stand-in for Luban's OnCompressListener (top.zibin:Luban), which no registry serves: what Luban tells about one compression.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
