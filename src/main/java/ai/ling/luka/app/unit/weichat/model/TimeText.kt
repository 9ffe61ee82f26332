/*
 * A BaseModel that carries only a timestamp and no other data.
 */
package ai.ling.luka.app.unit.weichat.model

class TimeText(timestamp : Long) : BaseModel(timestamp){
}
