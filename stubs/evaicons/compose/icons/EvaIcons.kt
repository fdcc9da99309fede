// Stand-in for the compose eva-icons library (br.com.devsrsouza.compose.icons:eva-icons), which is not
// served here: only the two icons the app uses (EvaIcons.Fill.Menu, EvaIcons.Fill.ArrowBack), drawn
// with material-icons-core shapes.
package compose.icons

object EvaIcons
