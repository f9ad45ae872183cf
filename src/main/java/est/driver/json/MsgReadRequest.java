/*
 * Marks the message with the given id as read.
 */
package est.driver.json;

public class MsgReadRequest extends BlankRequest {

    public MsgReadRequest(long messageId) {
        put("id", messageId);
    }

    @Override
    public String getEmptyCommand() {
        return "msg-read";
    }


}
