/*
 * Serializable holder wrapping a nullable channel list in one object.
 */
package uz.netco.pojo

import java.io.Serializable

class ChannelsWrapper(var channelsList: List<Channel>?) : Serializable
