// Stand-in for the card-reader SDK's RpcRequestObserver type; the SDK is not served.
package com.stripe.core.rpc.server.observability

interface RpcRequestObserver
