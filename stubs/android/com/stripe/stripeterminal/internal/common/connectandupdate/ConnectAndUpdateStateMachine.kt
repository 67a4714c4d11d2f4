// Stand-in for the card-reader SDK's ConnectAndUpdateStateMachine type; the SDK is not served.
package com.stripe.stripeterminal.internal.common.connectandupdate

interface ConnectAndUpdateStateMachine
