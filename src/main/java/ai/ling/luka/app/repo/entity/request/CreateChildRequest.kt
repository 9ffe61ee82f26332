package ai.ling.luka.app.repo.entity.request

/**
 * The body of a child creation, built by hand: a "children" resource whose relationships name
 * the robot it belongs to. It is sent as is, without LukaRequestWrapper.
 */
class CreateChildRequest {
    var data: DataEntityX? = null

    class DataEntityX {
        var type: String? = null
        var attributes: AttributesEntity? = null
        var relationships: RelationshipsEntity? = null

        class AttributesEntity {
            var nickname: String? = null
            var avatar: String? = null
            var sex: Int = 0
            var birthday: String? = null
        }

        class RelationshipsEntity {
            var robot: RobotEntity? = null

            class RobotEntity {
                var data: DataEntity? = null

                class DataEntity {
                    var type: String? = null
                    var id: String? = null
                }
            }
        }
    }
}
