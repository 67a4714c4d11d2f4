// Stand-in for the card-reader SDK's offline config message; the SDK is not served.
package com.stripe.proto.terminal.terminal.pub.message.config

class OfflineConfigPb {
    class ReaderOfflineConfigPb
}
