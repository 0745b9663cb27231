// Stand-in for the JSR-120 SMS API, written for this project: only what the game calls.
// The SMS offers are paid and nothing is paid here, so every send is refused.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
