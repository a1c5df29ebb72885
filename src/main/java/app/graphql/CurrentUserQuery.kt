/*
 * Assembles the compiled selection tree for the current session: a non-null me with its id and
 * nullable impersonator, the nested user with profile fields, primary role and company, and the
 * list of roles that can be switched to. Nested selections are passed down by name: meFields pulls
 * in userFields and switchableRoleFields, and userFields pulls in roleFields and companyFields.
 * meFields and userFields are getters rebuilt on each read of selections, while the three leaf
 * lists are built once when the object initialises.
 */
package app.graphql

import app.graphql.scalar.CompanyType
import app.graphql.scalar.IdType
import app.graphql.scalar.MeType
import app.graphql.scalar.RoleType
import app.graphql.scalar.StringType
import app.graphql.scalar.UserType
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

object CurrentUserQuery {
  /**
   * me is non-null, and everything selected under it comes from meFields.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "me",
                type = MeType.type.notNull()
                )
                .selections(meFields)
                .build()
    )

  /**
   * A getter, so each read builds new CompiledField objects; it refers to switchableRoleFields,
   * declared further down, which works because the getter runs only after object initialisation.
   * Turned into a stored val, it would be initialised first and see switchableRoleFields still
   * unset.
   */
  private val meFields get() = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "impersonator",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "user",
                      type = UserType.type.notNull()
                      )
                      .selections(userFields)
                      .build(),
                    CompiledField.Builder(
                      name = "switchableRoles",
                      type = RoleType.type.notNull().list().notNull()
                      )
                      .selections(switchableRoleFields)
                      .build()
  )

  /**
   * Also a getter for the same reason, since it refers to roleFields and companyFields declared
   * below. primaryRoleId is non-null but primaryRole is nullable, so the id can be present while
   * the role object is null; company is non-null.
   */
  private val userFields get() = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "firstname",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "lastname",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "username",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "email",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "primaryRoleId",
                      type = StringType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "primaryRole",
                      type = RoleType.type
                      )
                      .selections(roleFields)
                      .build(),
                    CompiledField.Builder(
                      name = "company",
                      type = CompanyType.type.notNull()
                      )
                      .selections(companyFields)
                      .build()
  )

  /**
   * Built once and shared by every read of selections. It is the item selection of
   * switchableRoles, whose type forbids a null list and null entries, though an empty list is
   * still valid.
   */
  private val switchableRoleFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "name",
                      type = StringType.type
                      )
                      .build()
  )

  /**
   * Same id and name shape as switchableRoleFields but a separate list, applied to the nullable
   * primaryRole; editing one leaves the other unchanged.
   */
  private val roleFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "name",
                      type = StringType.type
                      )
                      .build()
  )

  /**
   * No id is selected for the company, only the nullable name and urlName strings.
   */
  private val companyFields = listOf(
                    CompiledField.Builder(
                      name = "name",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "urlName",
                      type = StringType.type
                      )
                      .build()
  )
}
