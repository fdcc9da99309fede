package app.ui.common

import android.util.Patterns
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import app.ui.theme.LinkColor

@Composable
fun LinkableText(
    text: String,
    style: TextStyle = MaterialTheme.typography.displayMedium,
    modifier: Modifier,
    textAlign: TextAlign = TextAlign.Start
) {
    val annotatedString = buildAnnotatedString {
        var lastIndex = 0

        // Loop through all matches of the web URL pattern
        for (match in Regex(Patterns.WEB_URL.pattern()).findAll(text)) {
            val webURL = match.value
            val start = match.range.first
            // match.range.last is inclusive, so one is added to get an exclusive end. A URL
            // spanning indices 4..10 gives end 11.
            val end = match.range.last + 1

            // Append the part of the text before the link
            append(text.substring(lastIndex until start))

            // Apply link annotation with SpanStyle inside LinkAnnotation.Url
            withLink(
                LinkAnnotation.Url(
                    // A bare domain, which the pattern also matches, is opened over https.
                    url = if (webURL.contains("://")) webURL else "https://$webURL",
                    styles = TextLinkStyles( // Use TextLinkStyles to apply SpanStyle
                        style = SpanStyle(
                            color = LinkColor,
                            textDecoration = TextDecoration.Underline
                        )
                    )
                )
            ) {
                append(webURL)
            }

            lastIndex = end
        }

        // Append the remaining part of the text after the last link
        if (lastIndex < text.length) {
            append(text.substring(lastIndex until text.length))
        }
    }

    // Display the annotated string in a Text composable
    Text(
        text = annotatedString,
        modifier = modifier,
        style = style,
        textAlign = textAlign
    )
}
