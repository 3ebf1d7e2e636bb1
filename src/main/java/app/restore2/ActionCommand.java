/*
 * Command interface whose implementations run their action against a given BaseSendProcessor.
 */
package app.restore2;

import melsaren.send.BaseSendProcessor;

/**
 * 命令模式接口，添加一个perform()方法。
 */
public interface ActionCommand {
    void perform(BaseSendProcessor processor);
}
