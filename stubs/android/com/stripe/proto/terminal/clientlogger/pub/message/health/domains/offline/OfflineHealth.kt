// Stand-in for the card-reader SDK's offline health messages; the SDK is not served.
package com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline

import com.squareup.wire.*
import okio.ByteString
import kotlin.reflect.KClass

class OfflineDomain(unknownFields: ByteString = ByteString.EMPTY) : Message<OfflineDomain, OfflineDomain.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder() = Builder().also { it.addUnknownFields(unknownFields) }
    class Builder : Message.Builder<OfflineDomain, Builder>() {
        override fun build() = OfflineDomain(buildUnknownFields())
    }
    companion object {
        @JvmField val ADAPTER = OpaqueAdapter(OfflineDomain::class) { OfflineDomain(it) }
    }
}

class DiscreteScope(unknownFields: ByteString = ByteString.EMPTY) : Message<DiscreteScope, DiscreteScope.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder() = Builder().also { it.addUnknownFields(unknownFields) }
    class Builder : Message.Builder<DiscreteScope, Builder>() {
        override fun build() = DiscreteScope(buildUnknownFields())
    }
    companion object {
        @JvmField val ADAPTER = OpaqueAdapter(DiscreteScope::class) { DiscreteScope(it) }
    }
}

/** Keeps every field as unknown fields. */
class OpaqueAdapter<M : Message<M, *>>(type: KClass<M>, private val make: (ByteString) -> M) : ProtoAdapter<M>(FieldEncoding.LENGTH_DELIMITED, type) {
    override fun encodedSize(value: M) = value.unknownFields.size
    override fun encode(writer: ProtoWriter, value: M) = writer.writeBytes(value.unknownFields)
    override fun decode(reader: ProtoReader): M = make(reader.forEachTag { reader.readUnknownField(it) })
    override fun redact(value: M): M = make(ByteString.EMPTY)
}
