/*
 * Holds a nullable list of Channel objects as one Serializable object.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class ChannelsWrapper(var channelsList: List<Channel>?): Serializable
