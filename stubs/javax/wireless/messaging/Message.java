// Stand-in for the JSR-120 SMS API, written for this project: only what the game calls.
// The SMS offers are paid and nothing is paid here, so every send is refused.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
